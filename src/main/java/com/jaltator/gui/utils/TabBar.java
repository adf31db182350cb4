/*
 * Abstract tab bar built on a RadioGroup. Tabs are registered in order with addTabIntent, which
 * fills the parallel lists tabIds and tabItemIds and stores an optional intent per id. A checked
 * change maps the button id to an index and slides the cursor view when there is one. It then asks
 * the optional listener and either calls viewChanged or re-checks the previous button. A global
 * layout listener recomputes the item width and moves the cursor under the last selected tab.
 */
package com.jaltator.gui.utils;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TabBar implements ITabBar {
    /**
     * X position the cursor last moved to; each new animation starts from it.
     */
    private int lastX = 0;
    private int lastSelectedIndex = 0;
    /**
     * Set after a click animation so the next layout pass skips repositioning once.
     */
    private boolean hasAnimation = false;
    private int animIn;
    private int animOut;

    // 标签项id集合
    public List<Integer> tabItemIds = new ArrayList<Integer>();
    // 标签ids集合
    public List<String> tabIds = new ArrayList<String>();
    // 所有的标签启动参数
    public Map<String, Intent> tabArguments = new HashMap<String, Intent>();

    private View cursorView;
    private RadioGroup radioGroup;
    private ITabBar.OnTabItemSelectedListener tabListener;
    private int itemWidth = -1;// 标签项的宽度
    private int durationMillis = 0;// 动画持续时间
    /**
     * Divisor for itemWidth, so it must be above zero or onGlobalLayout throws
     * ArithmeticException.
     */
    private int radioNumber = 0;// 横向显示Group的个数

    public TabBar(RadioGroup radioGroup, int radioNumber) {
        this.radioGroup = radioGroup;
        this.radioNumber = radioNumber;
        // The listener field is declared below this constructor but is still non-null here,
        // because field initializers run before the constructor body.
        this.radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        this.radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new CheckedChangeListener();

    public void setSelectedItem(int position) {
        // position indexes tabItemIds. Checking an already-checked button fires no change event.
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(tabItemIds.get(position));
        radioButton.setChecked(true);
    }

    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public void onGlobalLayout() {
            // 如果动画已经存在并且标签项的宽度已经存在,则不需要在执行以下代码,直接返回
            if (hasAnimation && itemWidth >= 0) {
                hasAnimation = false;
                return;
            }
            int[] groupLoc = new int[2];
            radioGroup.getLocationOnScreen(groupLoc);
            // Example: width 1080 with 4 items gives itemWidth 270; lastSelectedIndex 2 with left
            // 0 gives 540, and a 70-wide cursor is centred at 540 + 100 = 640.
            itemWidth = radioGroup.getWidth() / radioNumber;
            // 使用最后点击的标签索引来创建cursor的x坐标
            int destGroupX = radioGroup.getLeft() + lastSelectedIndex * itemWidth;
            int destCursorX = destGroupX;
            if (cursorView != null) {
                destCursorX += (itemWidth - cursorView.getWidth()) / 2;
            }
            startImageCursorAnim(lastX, destCursorX);
        }
    }

    protected void startImageCursorAnim(int from, int to) {
        if (cursorView != null) {
            Animation animation = new TranslateAnimation(from, to, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            // lastX is updated at once. setFillAfter keeps the cursor drawn at the end position.
            lastX = to;
            cursorView.startAnimation(animation);
        }
    }

    class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 根据点击的项,获取它的选中索引
            int index = tabItemIds.indexOf(checkedId);
            RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
            if (cursorView != null) {
                // 创建动画,同时设置其开始和结束的x轴坐标
                int destCursorX = radioGroup.getLeft() + radioButton.getLeft() + (radioButton.getWidth() - cursorView.getWidth()) / 2;
                startImageCursorAnim(lastX, destCursorX);
                hasAnimation = true;
            }
            // 通知注册事件的观察者
            if (getTabItemSelectedListener() == null) {
                lastSelectedIndex = index;
                viewChanged(index);
            } else {
                if (getTabItemSelectedListener().onTabItemSelected(TabBar.this, index)) {
                    lastSelectedIndex = index;
                    viewChanged(index);
                } else {
                    // Re-checking the previous button fires this listener again with the old id,
                    // and the tab listener is asked once more for that index.
                    RadioButton rButton = (RadioButton) radioGroup.findViewById(tabItemIds.get(lastSelectedIndex));
                    rButton.setChecked(true);
                }
            }
        }
    }

    protected abstract void viewChanged(int index);

    /**
     * Animation resource ids stored for subclasses; FragmentTabBar passes them to its
     * transactions.
     */
    public void setTabAnimation(int in, int out) {
        animIn = in;
        animOut = out;
    }

    public int getTabAnimationIn() {
        return animIn;
    }

    public int getTabAnimationOut() {
        return animOut;
    }

    public ITabBar.OnTabItemSelectedListener getTabItemSelectedListener() {
        return tabListener;
    }

    public void addTabIntent(int tabItemResId, String id, Intent intent) {
        // A negative resource id and a null id both throw NullPointerException here.
        if (tabItemResId < 0 || id == null) {
            throw new NullPointerException("tabItemResId can't less than 0 or id can't be null.");
        }
        tabIds.add(id);
        tabItemIds.add(tabItemResId);
        // The intent is optional; without one FragmentTabBar sets no arguments on that tab's
        // fragment.
        if (intent != null) {
            tabArguments.put(id, intent);
        }
    }

}
