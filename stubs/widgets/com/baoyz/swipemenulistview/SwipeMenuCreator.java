// Stand-in for the swipe-menu list library's SwipeMenuCreator: fills the menu that a swipe on a
// SwipeMenuListView row shows.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
