/*
 * Mutable pair of a user nickname and an integer user ID, starting as an empty name and ID 0, with
 * plain accessors.
 */
package ua.elrerex.termitweb.common.models;

public class STR_User {
    private String _UserName;//ник пользователя
    private int _UserID;//идентификатор пользователя
    public STR_User()
    {
        _UserName = "";
        _UserID = 0;
    }
    public void set_UserName(String UserName){_UserName = UserName;}
    public void set_UserID(int UserID){_UserID = UserID;}

    public String get_UserName(){return _UserName;}
    public int get_UserID(){return _UserID;}
}
