/*
 * Declares calls to open a left or right drawer and to close it.
 */
package com.mt.view;

public interface IDrawerControl {
    /**
     * 打开左抽屉
     */
    public void openLeftDrawer();
    /**
     * 打开右抽屉
     */
    public void openRightDrawer();
    /**
     * 关闭抽屉
     */
    public void closeDrawer();
}
