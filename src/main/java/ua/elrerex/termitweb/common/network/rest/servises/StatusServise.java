/*
 * Retrofit interface with one GET call to getstatus.php that sends login and password as query
 * parameters and returns a StatusDevicesModel.
 */
package ua.elrerex.termitweb.common.network.rest.servises;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ua.elrerex.termitweb.common.models.StatusDevicesModel;

public interface StatusServise
{
	
	@GET("getstatus.php")
	Call<StatusDevicesModel> getStatus(@Query("login") String login, @Query("password") String rez);
	
	
}
