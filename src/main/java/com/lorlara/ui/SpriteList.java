package com.lorlara.ui;

import java.util.ArrayList;

/**
 * The level's Animatables; with culling on, only those visible and inside the view are drawn.
 */
public class SpriteList extends ArrayList<Animatable>
{
    /**
     * False by default, so every sprite is drawn until culling is set.
     */
    public boolean culling;
}
