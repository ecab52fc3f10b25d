/*
 * Plays its own click sound through SoundPlayer, taking the sound resource from the first
 * attribute in AttributeIds.attributeIds or from setOnClickSoundEffect.
 */
package com.lorlara.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.ImageButton;

import com.lorlara.common.SoundPlayer;
import com.lorlara.farmlib.AttributeIds;

public class AudibleImageButton extends ImageButton
{
    /**
     * -1 means no sound: clicks are then silent, since the system click is not played either.
     */
    private int soundEffectId = -1;

    public AudibleImageButton(final android.content.Context context)
    {
        // No attributes are read, so the sound stays -1 until setOnClickSoundEffect is called, as
        // EndLevelDialog does.
        super(context);
    }

    public AudibleImageButton(final android.content.Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AudibleImageButton(final android.content.Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(final android.content.Context context, final AttributeSet attrs)
    {
        final TypedArray audibleAttributes = context.obtainStyledAttributes(attrs, AttributeIds.attributeIds);
        soundEffectId = audibleAttributes.getResourceId(0, -1);
    }

    @Override
    public void playSoundEffect(final int soundEffectType)
    {
        switch (soundEffectType)
        {
            // Only the click type is replaced; every other sound effect type goes to ImageButton's
            // default handling.
            case SoundEffectConstants.CLICK:
                if (soundEffectId >= 0)
                {
                    SoundPlayer.playSound(soundEffectId, 1);
                }
                break;
            default:
                super.playSoundEffect(soundEffectType);
                break;
        }
    }

    public void setOnClickSoundEffect(final int soundEffectId)
    {
        this.soundEffectId = soundEffectId;
    }
}
