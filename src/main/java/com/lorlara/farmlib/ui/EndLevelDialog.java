/*
 * Builds the after-level scoreboard dialog: it fills in the level number, the Cleared or Failed
 * text, the score and ribbon ratings for this play and the high score, then adds a row of sprite
 * buttons. A click on levels, retry or next is turned into option 0, 1 or 2, passed to the
 * EndLevelListener, and then the dialog is dismissed. Back instead ends the level through the
 * owning AngryFarm. The dialog hands itself to the HackedLinearLayout in its layout so that view
 * can look up and align the number and ribbon views while laid out.
 */
package com.lorlara.farmlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorlara.farmfree.R;
import com.lorlara.farmlib.AngryFarm;
import com.lorlara.ui.AudibleImageButton;
import com.lorlara.ui.ButtonSpriteDrawable;
import com.lorlara.ui.Sprite;

/**
 * Custom {@link Dialog} which is displayed after a level ends, giving the user
 * options for what todo next.
 * 
 */
public final class EndLevelDialog extends Dialog implements View.OnClickListener
{
    /**
     * Must be set through setOptionListener before any button is clicked, since onClick calls it
     * without a null check.
     */
    private EndLevelListener optionListener;
    private AudibleImageButton levelsButton;
    private AudibleImageButton nextButton;
    private AudibleImageButton retryButton;
    /**
     * Kept for onBackPressed, which casts it to AngryFarm, so the dialog must be created with an
     * AngryFarm context.
     */
    private Context context;

    /**
     * Creates an End Level Dialog that is personalized for this user and the
     * current state of their game
     * 
     * @param context
     *            Current {@link Context}
     * @param levelNumber
     *            Current level number the user was on
     * @param win
     *            True if the user successfully cleared this level. False if
     *            not.
     * @param ribbonsGiven
     *            Number of ribbons given to the user
     * @param scoreGiven
     *            Number of points given to the user
     * @param highScore
     *            The user's highest recorded score for this level
     * @param highScoreRibbons
     *            The number of ribbons given for this high score
     */
    public EndLevelDialog(final Context context, final String levelNumber, final boolean win, final int ribbonsGiven,
            final int scoreGiven, final int highScore, final int highScoreRibbons)
    {
        super(context);
        this.context = context;
        // Window features have to be requested before setContentView; Android throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(R.drawable.scoreboard);

        setContentView(R.layout.end_level);

        // With FLAG_NOT_TOUCH_MODAL, touches outside the dialog's bounds go to the windows behind
        // it instead of being taken by the dialog.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // size the dialog's container to the scoreboard background
        final ViewGroup contents = (ViewGroup) findViewById(R.id.end_level);
        final View bgView = getWindow().getDecorView();
        // The parent holding the end_level content is sized to the intrinsic size of the
        // scoreboard background set above, so the dialog's area follows that image's pixel size
        // rather than its content.
        ViewParent parentDialog = contents.getParent();
        if (parentDialog instanceof ViewGroup)
        {
            final ViewGroup vg = (ViewGroup) parentDialog;
            final ViewGroup.LayoutParams parentParams = vg.getLayoutParams();
            parentParams.height = bgView.getBackground().getIntrinsicHeight();
            parentParams.width = bgView.getBackground().getIntrinsicWidth();
            ((View) parentDialog).setLayoutParams(parentParams);
            // Clipping is turned off here, on the content and on the decor view so that children
            // drawn beyond their parents' bounds stay visible.
            vg.setClipChildren(false);
            vg.setClipToPadding(false);
        }
        contents.setClipChildren(false);
        contents.setClipToPadding(false);
        ((ViewGroup) getWindow().getDecorView()).setClipChildren(false);
        ((ViewGroup) getWindow().getDecorView()).setClipToPadding(false);

        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView) findViewById(R.id.end_number)).setText(levelNumber);
        ((TextView) findViewById(R.id.end_highscore)).setText(Integer.toString(highScore));
        ((HackedLinearLayout) findViewById(R.id.highscore_layout)).setEndLevelDialog(this);
        ((RatingBar) findViewById(R.id.end_highscore_ribbons)).setRating(highScoreRibbons);

        // append adds to any text the layout already gives these views, so the result word and the
        // score follow that text.
        final TextView congratsTextView = ((TextView) findViewById(R.id.end_congrats));
        if (win)
        {
            congratsTextView.append("Cleared!");
        }
        else
        {
            congratsTextView.append("Failed");
        }
        ((TextView) findViewById(R.id.end_score)).append(Integer.toString(scoreGiven));
        ((RatingBar) this.findViewById(R.id.end_ribbons)).setRating(ribbonsGiven);

        final LinearLayout buttons = (LinearLayout) findViewById(R.id.end_buttons);

        // levels button
        levelsButton = new AudibleImageButton(context);
        // Three columns and one row give frame 0 for normal, 1 for pressed and 2 for focused or
        // selected, as chosen by ButtonSpriteDrawable.
        levelsButton.setBackgroundDrawable(new ButtonSpriteDrawable(new Sprite(
            R.drawable.levels_focus_click, 3, 1)));
        levelsButton.setOnClickListener(this);
        // Played through AudibleImageButton.playSoundEffect when the button's click sound would be
        // made.
        levelsButton.setOnClickSoundEffect(R.raw.select);

        final LinearLayout.LayoutParams levelLayout = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Together with the 32 left margin on the next button, this puts retry 32 pixels from each
        // neighbour when all three buttons are shown.
        levelLayout.rightMargin = 32;
        levelsButton.setLayoutParams(levelLayout);
        buttons.addView(levelsButton);

        // retry button
        retryButton = new AudibleImageButton(context);
        retryButton.setBackgroundDrawable(new ButtonSpriteDrawable(new Sprite(R.drawable.retry_focus_click, 3, 1)));
        retryButton.setOnClickListener(this);
        retryButton.setOnClickSoundEffect(R.raw.select);

        buttons.addView(retryButton);
        // On a loss nextButton stays null and the row holds only levels and retry.
        if (win)
        {
            // next button
            nextButton = new AudibleImageButton(context);
            nextButton.setBackgroundDrawable(new ButtonSpriteDrawable(new Sprite(R.drawable.next_focus_click, 3, 1)));
            nextButton.setOnClickListener(this);
            nextButton.setOnClickSoundEffect(R.raw.select);

            final LinearLayout.LayoutParams nextLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nextLayout.leftMargin = 32;
            nextButton.setLayoutParams(nextLayout);
            buttons.addView(nextButton);
        }
    }

    /**
     * Sets the {@link EndLevelListener} at which responses from the user
     * should be heard.
     */
    public final void setOptionListener(final EndLevelListener optionListener)
    {
        this.optionListener = optionListener;
    }

    @Override
    public final void onBackPressed()
    {
        // After the default back handling closes the dialog, the game is told to quit the level.
        super.onBackPressed();
        ((AngryFarm) context).quitLevel();
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View view)
    {
        // Stays -1 for any view other than the three buttons, so no option is sent and the dialog
        // stays open.
        int option = -1;
        if (view == levelsButton)
        {
            option = 0;
        }
        else if (view == retryButton)
        {
            option = 1;
        }
        else if (view == nextButton)
        {
            option = 2;
        }
        if (option >= 0)
        {
            optionListener.onOptionSelected(option);
            // The listener runs first, while the dialog is still showing.
            dismiss();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // While the dialog has focus, the volume keys change the music stream rather than the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The empty body keeps Dialog's own onStop from running.
     */
    @Override
    public final void onStop()
    {
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onTouchEvent(final MotionEvent touchEvent)
    {
        return super.onTouchEvent(touchEvent);
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }
}
