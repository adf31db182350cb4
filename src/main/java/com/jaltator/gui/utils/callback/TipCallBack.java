/*
 * Callback for switching tips by title or showing tips for a given VodVo.
 */
package com.jaltator.gui.utils.callback;

import com.jaltator.vos.VodVo;

public interface TipCallBack {
    void switchTips(String title);
    void changeTipsVod(VodVo vodVo);
}
