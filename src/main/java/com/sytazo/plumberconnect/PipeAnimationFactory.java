/*
 * Builds one-shot frame animations for the board's pieces from fixed lists of drawable resources.
 * The constructor picks a total length from the level number. Every public create method hands one
 * frame list to createAnimation, which loads each drawable through the stored Context and gives
 * every frame an equal share of that length. Each call returns a new AnimationDrawable, so callers
 * can run them independently, while the static frame lists are shared by all instances.
 */
package com.sytazo.plumberconnect;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;

public class PipeAnimationFactory {
    /**
     * Each array lists one animation's frames in play order. The whole array is played across a
     * single animationDuration, so adding frames makes each frame shorter, not the animation
     * longer.
     */
    private static int[] pipeFrames = new int[]{R.drawable.pipe1, R.drawable.pipe2,  R.drawable.pipe3,  R.drawable.pipe4,  R.drawable.pipe5,  R.drawable.pipe6,  R.drawable.pipe7,  R.drawable.pipe8,  R.drawable.pipe9,  R.drawable.pipe10,  R.drawable.pipe11};
    /**
     * Eight frames, so each lasts 50 ms at 400, 43 ms at 350 and 37 ms at 300. The flip and back
     * variants below have the same count and so the same timing.
     */
    private static int[] pipe290Frames = new int[]{R.drawable.pipe290_1, R.drawable.pipe290_2, R.drawable.pipe290_3, R.drawable.pipe290_4, R.drawable.pipe290_5, R.drawable.pipe290_6, R.drawable.pipe290_7, R.drawable.pipe290_8};
    private static int[] pipe290FlipFrames = new int[]{R.drawable.pipe290_1_flip, R.drawable.pipe290_2_flip, R.drawable.pipe290_3_flip, R.drawable.pipe290_4_flip, R.drawable.pipe290_5_flip, R.drawable.pipe290_6_flip, R.drawable.pipe290_7_flip, R.drawable.pipe290_8_flip};

    private static int[] pipe290BackFrames = new int[]{R.drawable.pipe290_1_back, R.drawable.pipe290_2_back, R.drawable.pipe290_3_back, R.drawable.pipe290_4_back, R.drawable.pipe290_5_back, R.drawable.pipe290_6_back, R.drawable.pipe290_7_back, R.drawable.pipe290_8_back};
    private static int[] pipe290BackFlipFrames = new int[]{R.drawable.pipe290_1_back_flip, R.drawable.pipe290_2_back_flip, R.drawable.pipe290_3_back_flip, R.drawable.pipe290_4_back_flip, R.drawable.pipe290_5_back_flip, R.drawable.pipe290_6_back_flip, R.drawable.pipe290_7_back_flip, R.drawable.pipe290_8_back_flip};

    /**
     * Seven frames, so 400 ms gives 57 ms each and 399 ms in all. The alternate list matches it
     * frame for frame in count.
     */
    private static int[] pipe90Frames = new int[]{R.drawable.pipe90_2, R.drawable.pipe90_3, R.drawable.pipe90_4, R.drawable.pipe90_5, R.drawable.pipe90_6, R.drawable.pipe90_7, R.drawable.pipe90_8};
    private static int[] pipe90AltFrames = new int[]{R.drawable.pipe90_2_2, R.drawable.pipe90_3_2, R.drawable.pipe90_4_2, R.drawable.pipe90_5_2, R.drawable.pipe90_6_2, R.drawable.pipe90_7_2, R.drawable.pipe90_8_2};

    /**
     * The four cross lists each hold eleven frames, the same count as pipeFrames, so a cross
     * animation and a straight pipe animation built by one factory play in step.
     */
    private static int[] crossBackFrames = new int[]{R.drawable.cross1_back, R.drawable.cross2_back, R.drawable.cross3_back, R.drawable.cross4_back, R.drawable.cross5_back, R.drawable.cross6_back, R.drawable.cross7_back, R.drawable.cross8_back, R.drawable.cross9_back, R.drawable.cross10_back, R.drawable.cross11_back};
    private static int[] crossFrontFrames = new int[]{R.drawable.cross1_front, R.drawable.cross2_front, R.drawable.cross3_front, R.drawable.cross4_front, R.drawable.cross5_front, R.drawable.cross6_front, R.drawable.cross7_front, R.drawable.cross8_front, R.drawable.cross9_front, R.drawable.cross10_front, R.drawable.cross11_front};
    private static int[] crossFilledBackFrames = new int[]{R.drawable.cross1_filled_back, R.drawable.cross2_filled_back, R.drawable.cross3_filled_back, R.drawable.cross4_filled_back, R.drawable.cross5_filled_back, R.drawable.cross6_filled_back, R.drawable.cross7_filled_back, R.drawable.cross8_filled_back, R.drawable.cross9_filled_back, R.drawable.cross10_filled_back, R.drawable.cross11_filled_back};
    private static int[] crossFilledFrontFrames = new int[]{R.drawable.cross1_filled_front, R.drawable.cross2_filled_front, R.drawable.cross3_filled_front, R.drawable.cross4_filled_front, R.drawable.cross5_filled_front, R.drawable.cross6_filled_front, R.drawable.cross7_filled_front, R.drawable.cross8_filled_front, R.drawable.cross9_filled_front, R.drawable.cross10_filled_front, R.drawable.cross11_filled_front};

    /**
     * The four finish lists have different lengths (22, 19, 19 and 20), so their frame times
     * differ while the total stays about the same. At 400 ms, down gives 18 ms per frame (396 in
     * all), left and right give 21 ms (399), and up gives 20 ms (exactly 400).
     */
    private static int[] finishDownFrames = new int[]{R.drawable.finish_1_down, R.drawable.finish_2_down, R.drawable.finish_3_down, R.drawable.finish_4_down, R.drawable.finish_5_down, R.drawable.finish_6_down, R.drawable.finish_7_down, R.drawable.finish_8_down, R.drawable.finish_9_down, R.drawable.finish_10_down, R.drawable.finish_11_down, R.drawable.finish_12_down, R.drawable.finish_13_down, R.drawable.finish_14_down, R.drawable.finish_15_down, R.drawable.finish_16_down, R.drawable.finish_17_down, R.drawable.finish_19_down, R.drawable.finish_20_down, R.drawable.finish_21_down, R.drawable.finish_22_down, R.drawable.finish_23_down};
    private static int[] finishLeftFrames = new int[]{R.drawable.finish_1_left, R.drawable.finish_2_left, R.drawable.finish_3_left, R.drawable.finish_4_left, R.drawable.finish_5_left, R.drawable.finish_6_left, R.drawable.finish_7_left, R.drawable.finish_8_left, R.drawable.finish_9_left, R.drawable.finish_10_left, R.drawable.finish_11_left, R.drawable.finish_12_left, R.drawable.finish_13_left, R.drawable.finish_14_left, R.drawable.finish_15_left, R.drawable.finish_16_left, R.drawable.finish_17_left, R.drawable.finish_19_left, R.drawable.finish_20_left};
    private static int[] finishRightFrames = new int[]{R.drawable.finish_1_right, R.drawable.finish_2_right, R.drawable.finish_3_right, R.drawable.finish_4_right, R.drawable.finish_5_right, R.drawable.finish_6_right, R.drawable.finish_7_right, R.drawable.finish_8_right, R.drawable.finish_9_right, R.drawable.finish_10_right, R.drawable.finish_11_right, R.drawable.finish_12_right, R.drawable.finish_13_right, R.drawable.finish_14_right, R.drawable.finish_15_right, R.drawable.finish_16_right, R.drawable.finish_17_right, R.drawable.finish_19_right, R.drawable.finish_20_right};
    private static int[] finishUpFrames = new int[]{R.drawable.finish_1_up, R.drawable.finish_2_up, R.drawable.finish_3_up, R.drawable.finish_4_up, R.drawable.finish_5_up, R.drawable.finish_6_up, R.drawable.finish_7_up, R.drawable.finish_8_up, R.drawable.finish_9_up, R.drawable.finish_10_up, R.drawable.finish_11_up, R.drawable.finish_12_up, R.drawable.finish_13_up, R.drawable.finish_14_up, R.drawable.finish_15_up, R.drawable.finish_16_up, R.drawable.finish_17_up, R.drawable.finish_19_up, R.drawable.finish_20_up, R.drawable.finish_21_up};

    /**
     * Eleven entries whose last repeats the first, so the one-shot animation ends showing the same
     * image it started with.
     */
    private static int[] valveFrames = new int[]{R.drawable.valve2, R.drawable.valve3, R.drawable.valve4, R.drawable.valve5, R.drawable.valve6, R.drawable.valve7, R.drawable.valve8, R.drawable.valve9, R.drawable.valve10, R.drawable.valve11, R.drawable.valve2};
    /**
     * Eighteen frames; createValveBgAnimation may start partway through this list, and a later
     * start gives fewer, longer frames.
     */
    private static int[] valveBgFrames = new int[]{R.drawable.valvebg_1, R.drawable.valvebg_2, R.drawable.valvebg_3, R.drawable.valvebg_4, R.drawable.valvebg_5, R.drawable.valvebg_6, R.drawable.valvebg_7, R.drawable.valvebg_8, R.drawable.valvebg_9, R.drawable.valvebg_10, R.drawable.valvebg_11, R.drawable.valvebg_12, R.drawable.valvebg_13, R.drawable.valvebg_14, R.drawable.valvebg_15, R.drawable.valvebg_16, R.drawable.valvebg_17, R.drawable.valvebg_18};

    /**
     * Total length in milliseconds for every animation this factory makes. It is set once in the
     * constructor and split across frames with integer division.
     */
    private int animationDuration;
    /**
     * Used on each create call to resolve frame resource ids into drawables.
     */
    private Context context;

    public PipeAnimationFactory(Context context, int level) {
        this.context = context;
        // Levels up to 10 (including zero and negative numbers) get 400 ms, levels 11 to 20 get
        // 350 ms, and any higher level gets 300 ms.
        if(level<=10){
            animationDuration = 400;
        } else
        if(level<=20){
            animationDuration = 350;
        }
        else
        if(level<=30){
            animationDuration = 300;
        } else {
            animationDuration = 300;
        }
    }

    /**
     * Builds a one-shot animation from frames[frameStart] to the end. The total animationDuration
     * is split evenly by integer division. For example, 400 ms over 11 frames gives 36 ms per
     * frame, so 396 ms in all. frameStart must be below frames.length, or the divisor is zero or
     * negative.
     */
    private AnimationDrawable createAnimation(int[] frames, int frameStart) {
        // A fresh drawable on every call, so each caller has its own frame position and running
        // state.
        AnimationDrawable animation = new AnimationDrawable();
        // A one-shot animation plays once and then stays on its last frame instead of looping.
        animation.setOneShot(true);
        System.out.println("ANIMATION__ index = "+frameStart);
        for(int i = frameStart; i < frames.length; i++){
            // The two-argument getDrawable, which takes a Theme, exists only from API 21
            // (Lollipop). Older devices fall back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Every frame gets the same share. The divisor counts only the frames from
                // frameStart onward, so skipping frames lengthens each remaining one.
                animation.addFrame(context.getResources().getDrawable(frames[i], null), animationDuration/(frames.length-frameStart));
            } else {
                animation.addFrame(context.getResources().getDrawable(frames[i]), animationDuration/(frames.length-frameStart));
            }
        }
        return animation;
    }

    /**
     * Plays the eleven straight-pipe frames: 36 ms each at 400 ms, 31 ms at 350 ms and 27 ms at
     * 300 ms.
     */
    public AnimationDrawable createPipeAnimation() {
        return createAnimation(pipeFrames, 0);
    }

    public AnimationDrawable createPipe290Animation() {
        return createAnimation(pipe290Frames, 0);
    }

    public AnimationDrawable createPipe290FlipAnimation() {
        return createAnimation(pipe290FlipFrames, 0);
    }

    public AnimationDrawable createPipe290BackAnimation() {
        return createAnimation(pipe290BackFrames, 0);
    }

    public AnimationDrawable createPipe290BackFlipAnimation() {
        return createAnimation(pipe290BackFlipFrames, 0);
    }

    public AnimationDrawable createPipe90Animation() {
        return createAnimation(pipe90Frames, 0);
    }

    public AnimationDrawable createPipe90AltAnimation() {
        return createAnimation(pipe90AltFrames, 0);
    }

    public AnimationDrawable createCrossBackAnimation() {
        return createAnimation(crossBackFrames, 0);
    }

    public AnimationDrawable createCrossFrontAnimation() {
        return createAnimation(crossFrontFrames, 0);
    }

    public AnimationDrawable createCrossFilledBackAnimation() {
        return createAnimation(crossFilledBackFrames, 0);
    }

    public AnimationDrawable createCrossFilledFrontAnimation() {
        return createAnimation(crossFilledFrontFrames, 0);
    }

    /**
     * All the public builders except createValveBgAnimation start at frame 0 and so play their
     * whole list.
     */
    public AnimationDrawable createFinishDownAnimation() {
        return createAnimation(finishDownFrames, 0);
    }

    public AnimationDrawable createFinishLeftAnimation() {
        return createAnimation(finishLeftFrames, 0);
    }

    public AnimationDrawable createFinishRightAnimation() {
        return createAnimation(finishRightFrames, 0);
    }

    public AnimationDrawable createFinishUpAnimation() {
        return createAnimation(finishUpFrames, 0);
    }

    /**
     * At 300 ms the eleven valve frames last 27 ms each, 297 ms in all.
     */
    public AnimationDrawable createValveAnimation() {
        return createAnimation(valveFrames, 0);
    }

    /**
     * Type 1 starts at frame 11, leaving 7 frames of 57 ms at 400 ms. Type 2 starts at frame 6,
     * leaving 12 frames of 33 ms. Any other type plays all 18 frames at 22 ms. Each case fits the
     * same total length.
     */
    public AnimationDrawable createValveBgAnimation(int type) {
        int start = 0;
        if(type == 1) start = 11;
        else if(type == 2) start = 6;
        return createAnimation(valveBgFrames, start);
    }

    /**
     * Gives the nominal total length. The played length can be a few milliseconds shorter, because
     * each frame's duration is rounded down.
     */
    public int getAnimationDuration() { return animationDuration; }
}
