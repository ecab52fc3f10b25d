package com.lorlara.farmlib.ui;

/**
 * Receives the choice made in EndLevelDialog; the option values match its button order.
 */
public interface EndLevelListener
{
    /**
     * 
     * @param option
     *            which option has been selected
     *            <ul>
     *            <li>0 - levels</li>
     *            <li>1 - retry</li>
     *            <li>2 - next</li>
     *            </ul>
     */
    public void onOptionSelected(int option);
}
