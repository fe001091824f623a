// Stand-in for com.xiaofeng.flowlayoutmanager.Alignment (xiaofeng FlowLayoutManager library, not served by
// any registry). Written from the app's callers (SearchFragment): the side each row of items leans to.
package com.xiaofeng.flowlayoutmanager;

public enum Alignment {
    LEFT,
    RIGHT
}
