/*
 * A TabLayout subclass that restyles each tab's label as the tab is added. All four addTab
 * overloads call the superclass first and then pass the same tab to updateFont. Every other
 * override only forwards to TabLayout and adds nothing. updateFont relies on the view tree
 * TabLayout builds: it takes child 0 as the strip that holds the tab views in position order, and
 * child 1 of a tab view as its TextView.
 */
package com.BradaLor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabLayoutSDTCO extends TabLayout {
    public TabLayoutSDTCO(Context context) {
        super(context);
    }


    public TabLayoutSDTCO(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutSDTCO(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * updateFont must come after super.addTab, because it finds the tab's view by
     * tab.getPosition(), and that view exists only once the tab has been inserted.
     */
    @Override
    public void addTab(@NonNull Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        updateFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        updateFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position) {
        super.addTab(tab, position);
        updateFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab) {
        super.addTab(tab);
        updateFont(tab);
    }

    @Override
    public int getSelectedTabPosition() {
        return super.getSelectedTabPosition();
    }

    @Nullable
    @Override
    public Tab getTabAt(int index) {
        return super.getTabAt(index);
    }

    @Override
    public int getTabCount() {
        return super.getTabCount();
    }

    @Override
    public int getTabGravity() {
        return super.getTabGravity();
    }

    @Override
    public int getTabMode() {
        return super.getTabMode();
    }

    @Nullable
    @Override
    public ColorStateList getTabTextColors() {
        return super.getTabTextColors();
    }

    @NonNull
    @Override
    public Tab newTab() {
        return super.newTab();
    }

    @Override
    public void removeAllTabs() {
        super.removeAllTabs();
    }

    @Override
    public void removeTab(Tab tab) {
        super.removeTab(tab);
    }

    @Override
    public void removeTabAt(int position) {
        super.removeTabAt(position);
    }

    @Override
    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        super.setOnTabSelectedListener(onTabSelectedListener);
    }

    @Override
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        super.setScrollPosition(position, positionOffset, updateSelectedText);
    }

    @Override
    public void setSelectedTabIndicatorColor(@ColorInt int color) {
        super.setSelectedTabIndicatorColor(color);
    }

    @Override
    public void setSelectedTabIndicatorHeight(int height) {
        super.setSelectedTabIndicatorHeight(height);
    }

    @Override
    public void setTabGravity(int gravity) {
        super.setTabGravity(gravity);
    }

    @Override
    public void setTabMode(int mode) {
        super.setTabMode(mode);
    }

    @Override
    public void setTabTextColors(@Nullable ColorStateList textColor) {
        super.setTabTextColors(textColor);
    }

    @Override
    public void setTabTextColors(int normalColor, int selectedColor) {
        super.setTabTextColors(normalColor, selectedColor);
    }

    @Override
    public void setTabsFromPagerAdapter(@NonNull PagerAdapter adapter) {
        super.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
    }

    /**
     * Finds the tab's label by position and gives it one line, start ellipsis, padding and the
     * asset font. A new Typeface is loaded from "font/1.ttf" on every call, so each added tab
     * reads the asset again.
     */
    void updateFont(Tab tab) {

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/1.ttf");
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        // The index is the tab's position in the strip, so a tab added at position 2 edits the
        // third tab view.
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());
        TextView txt = (TextView) tabView.getChildAt(1);
        txt.setMaxLines(1);
        // With one line and START ellipsis, an overlong label loses its beginning rather than its
        // end.
        txt.setEllipsize(TextUtils.TruncateAt.START);
        // Adds one space on each side of the current label, so "Home" becomes " Home "; this runs
        // once per addTab, and text set later is not padded.
        txt.setText(" " + txt.getText() + " ");
        txt.setTypeface(tf);

    }
}
