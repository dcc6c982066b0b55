/*
 * Holds the fixed tables that FramesActivity uses to build a GIF. Each of the six designs has four
 * drawable frames and the places where the two chosen photos go on them. The row order of points
 * matches frame1 through frame6.
 */
package com.km.animated.loveframes;

public class Constants {
    /**
     * Passed as a short to ThumbnailLoader by both activities when they load the picked photos.
     */
    public static final int size = 250;
    /**
     * The frames of design 1, encoded as GIF frames in this order. The first entry is also the
     * design's pager page and its key in the switch in BackgroundTask.
     */
    public static final int[] frame1	= new int[]{
        R.drawable.love1_1,R.drawable.love1_2,
        R.drawable.love1_3,
        R.drawable.love1_4
    };

    public static final int[] frame2	= new int[]{
        R.drawable.love2_1,R.drawable.love2_2,
        R.drawable.love2_3,
        R.drawable.love2_4
    };

    public static final int[] frame3	= new int[]{
        R.drawable.love3_1,R.drawable.love3_2,
        R.drawable.love3_3,
        R.drawable.love3_4
    };

    public static final int[] frame4	= new int[]{
        R.drawable.love4_1,R.drawable.love4_2,
        R.drawable.love4_3,
        R.drawable.love4_4
    };

    public static final int[] frame5	= new int[]{
        R.drawable.love5_1,R.drawable.love5_2,
        R.drawable.love5_3,
        R.drawable.love5_4
    };

    public static final int[] frame6	= new int[]{
        R.drawable.love6_1,R.drawable.love6_2,
        R.drawable.love6_3,
        R.drawable.love6_4
    };

    /**
     * One row per design, indexed like frame1..frame6. Each row holds two {centerX, centerY,
     * degrees} triples, the first for photo 1 and the second for photo 2, measured in the pixels
     * of the frame decoded without density scaling. For example, design 3 centers photo 1 at (190,
     * 190.5) turned -29.8 degrees.
     */
    public static float[][][] 						points = new float[][][] {
        { { 146.5f, 185.5f, -3.0f },{ 347.5f, 365.5f, -2.0f } },
        { { 284.0f, 175.5f, 0f },{ 235.5f, 426.5f, 0f } },
        { { 190.0f, 190.5f, -29.8f },{ 321.0f, 621.0f, 25.7f } },
        { { 136.0f, 130.0f, -15.0f },{ 333.0f, 299.0f, -15.0f } },
        { { 155.0f, 178.0f, 0f },{ 301.0f, 391.0f, 0f } },
        { { 123.0f, 429.0f, -13.6f },{ 354.0f, 426.0f, 14.9f } }
    };
}
