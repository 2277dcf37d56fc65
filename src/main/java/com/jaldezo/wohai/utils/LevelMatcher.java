/*
 * Maps integer levels and ranking positions to drawable resource ids through three static switch
 * tables. One table sets the image directly on an ImageView, and the other two return the id for
 * the caller to apply. No state is kept, so calls may come in any order from any caller. Values
 * outside a table's range are clamped to its last image in the two level tables, while the ranking
 * table returns 0 for them.
 */
package com.jaldezo.wohai.utils;

import android.widget.ImageView;

import com.jaldezo.wohai.R;

/**
 * Has no fields; every member is a static lookup, so no instance is needed to call it.
 */
public class LevelMatcher {


    /**
     * 获得贵族等级奖杯
     *
     * @param level
     * @param imageView
     */
    public static void getUserLevelView(int level, ImageView imageView) {
        // Each case from 0 to 35 picks the cfdj drawable whose suffix equals the level; level 7,
        // for example, sets cfdj_7. The image is written to the view rather than returned, so
        // nothing comes back to the caller.
        switch (level) {
            case 0:
                // Level 0 has its own drawable, so a zero level still shows an image rather than
                // leaving the view unchanged.
                imageView.setImageResource(R.drawable.cfdj_0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.cfdj_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.cfdj_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.cfdj_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.cfdj_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.cfdj_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.cfdj_6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.cfdj_7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.cfdj_8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.cfdj_9);
                break;
            // The mapping is a plain identity on the number, so adding a level means adding a case
            // and a drawable with the next suffix; nothing else in the method changes.
            case 10:
                imageView.setImageResource(R.drawable.cfdj_10);
                break;
            case 11:
                imageView.setImageResource(R.drawable.cfdj_11);
                break;
            case 12:
                imageView.setImageResource(R.drawable.cfdj_12);
                break;
            case 13:
                imageView.setImageResource(R.drawable.cfdj_13);
                break;
            case 14:
                imageView.setImageResource(R.drawable.cfdj_14);
                break;
            case 15:
                imageView.setImageResource(R.drawable.cfdj_15);
                break;
            case 16:
                imageView.setImageResource(R.drawable.cfdj_16);
                break;
            case 17:
                imageView.setImageResource(R.drawable.cfdj_17);
                break;
            case 18:
                imageView.setImageResource(R.drawable.cfdj_18);
                break;
            case 19:
                imageView.setImageResource(R.drawable.cfdj_19);
                break;
            case 20:
                imageView.setImageResource(R.drawable.cfdj_20);
                break;
            case 21:
                imageView.setImageResource(R.drawable.cfdj_21);
                break;
            // Every case ends in break, so exactly one setImageResource call runs for any level.
            case 22:
                imageView.setImageResource(R.drawable.cfdj_22);
                break;
            case 23:
                imageView.setImageResource(R.drawable.cfdj_23);
                break;
            case 24:
                imageView.setImageResource(R.drawable.cfdj_24);
                break;
            case 25:
                imageView.setImageResource(R.drawable.cfdj_25);
                break;
            case 26:
                imageView.setImageResource(R.drawable.cfdj_26);
                break;
            case 27:
                imageView.setImageResource(R.drawable.cfdj_27);
                break;
            case 28:
                imageView.setImageResource(R.drawable.cfdj_28);
                break;
            case 29:
                imageView.setImageResource(R.drawable.cfdj_29);
                break;
            case 30:
                imageView.setImageResource(R.drawable.cfdj_30);
                break;
            case 31:
                imageView.setImageResource(R.drawable.cfdj_31);
                break;
            case 32:
                imageView.setImageResource(R.drawable.cfdj_32);
                break;
            case 33:
                imageView.setImageResource(R.drawable.cfdj_33);
                break;
            case 34:
                imageView.setImageResource(R.drawable.cfdj_34);
                break;
            // 35 is the highest level with its own case; the default below gives the same image,
            // so this case and the default behave alike.
            case 35:
                imageView.setImageResource(R.drawable.cfdj_35);
                break;
            // Negative levels and levels above 35 land here and show cfdj_35; level 40 and level
            // -1 both display the top image. As the last branch it needs no break.
            default:
                imageView.setImageResource(R.drawable.cfdj_35);
        }
    }
    /**
     * Returns, rather than applies, the a_level drawable for levels 0 to 80; the caller must set
     * it on a view itself. Any other value, including a negative one, is clamped to a_level_80, so
     * this method never returns the initial 0.
     */
    public static int getAnchorLeaveImageResId(int level) {
        // Every path through the switch overwrites this 0, the default included; the initial value
        // only satisfies Java's definite-assignment rule.
        int drawable = 0;
        switch (level) {
            // Case n yields a_level_n for all 81 values from 0 through 80.
            case 0:
                drawable = R.drawable.a_level_0;
                break;
            case 1:
                drawable = R.drawable.a_level_1;
                break;
            case 2:
                drawable = R.drawable.a_level_2;
                break;
            case 3:
                drawable = R.drawable.a_level_3;
                break;
            case 4:
                drawable = R.drawable.a_level_4;
                break;
            case 5:
                drawable = R.drawable.a_level_5;
                break;
            case 6:
                drawable = R.drawable.a_level_6;
                break;
            case 7:
                drawable = R.drawable.a_level_7;
                break;
            case 8:
                drawable = R.drawable.a_level_8;
                break;
            case 9:
                drawable = R.drawable.a_level_9;
                break;
            case 10:
                drawable = R.drawable.a_level_10;
                break;
            case 11:
                drawable = R.drawable.a_level_11;
                break;
            case 12:
                drawable = R.drawable.a_level_12;
                break;
            case 13:
                drawable = R.drawable.a_level_13;
                break;
            case 14:
                drawable = R.drawable.a_level_14;
                break;
            case 15:
                drawable = R.drawable.a_level_15;
                break;
            case 16:
                drawable = R.drawable.a_level_16;
                break;
            case 17:
                drawable = R.drawable.a_level_17;
                break;
            case 18:
                drawable = R.drawable.a_level_18;
                break;
            case 19:
                drawable = R.drawable.a_level_19;
                break;
            // As in the method above, extending the range needs one more case and one more
            // drawable with the matching suffix.
            case 20:
                drawable = R.drawable.a_level_20;
                break;
            case 21:
                drawable = R.drawable.a_level_21;
                break;
            case 22:
                drawable = R.drawable.a_level_22;
                break;
            case 23:
                drawable = R.drawable.a_level_23;
                break;
            case 24:
                drawable = R.drawable.a_level_24;
                break;
            case 25:
                drawable = R.drawable.a_level_25;
                break;
            case 26:
                drawable = R.drawable.a_level_26;
                break;
            case 27:
                drawable = R.drawable.a_level_27;
                break;
            case 28:
                drawable = R.drawable.a_level_28;
                break;
            case 29:
                drawable = R.drawable.a_level_29;
                break;
            case 30:
                drawable = R.drawable.a_level_30;
                break;
            case 31:
                drawable = R.drawable.a_level_31;
                break;
            case 32:
                drawable = R.drawable.a_level_32;
                break;
            case 33:
                drawable = R.drawable.a_level_33;
                break;
            case 34:
                drawable = R.drawable.a_level_34;
                break;
            case 35:
                drawable = R.drawable.a_level_35;
                break;
            case 36:
                drawable = R.drawable.a_level_36;
                break;
            case 37:
                drawable = R.drawable.a_level_37;
                break;
            case 38:
                drawable = R.drawable.a_level_38;
                break;
            case 39:
                drawable = R.drawable.a_level_39;
                break;
            case 40:
                drawable = R.drawable.a_level_40;
                break;
            case 41:
                drawable = R.drawable.a_level_41;
                break;
            case 42:
                drawable = R.drawable.a_level_42;
                break;
            case 43:
                drawable = R.drawable.a_level_43;
                break;
            case 44:
                drawable = R.drawable.a_level_44;
                break;
            case 45:
                drawable = R.drawable.a_level_45;
                break;
            case 46:
                drawable = R.drawable.a_level_46;
                break;
            case 47:
                drawable = R.drawable.a_level_47;
                break;
            case 48:
                drawable = R.drawable.a_level_48;
                break;
            case 49:
                drawable = R.drawable.a_level_49;
                break;
            case 50:
                drawable = R.drawable.a_level_50;
                break;
            case 51:
                drawable = R.drawable.a_level_51;
                break;
            case 52:
                drawable = R.drawable.a_level_52;
                break;
            case 53:
                drawable = R.drawable.a_level_53;
                break;
            case 54:
                drawable = R.drawable.a_level_54;
                break;
            case 55:
                drawable = R.drawable.a_level_55;
                break;
            case 56:
                drawable = R.drawable.a_level_56;
                break;
            case 57:
                drawable = R.drawable.a_level_57;
                break;
            case 58:
                drawable = R.drawable.a_level_58;
                break;
            case 59:
                drawable = R.drawable.a_level_59;
                break;
            case 60:
                drawable = R.drawable.a_level_60;
                break;
            case 61:
                drawable = R.drawable.a_level_61;
                break;
            case 62:
                drawable = R.drawable.a_level_62;
                break;
            case 63:
                drawable = R.drawable.a_level_63;
                break;
            case 64:
                drawable = R.drawable.a_level_64;
                break;
            case 65:
                drawable = R.drawable.a_level_65;
                break;
            case 66:
                drawable = R.drawable.a_level_66;
                break;
            case 67:
                drawable = R.drawable.a_level_67;
                break;
            case 68:
                drawable = R.drawable.a_level_68;
                break;
            case 69:
                drawable = R.drawable.a_level_69;
                break;
            // Each case ends in break, so the value assigned here is the one returned.
            case 70:
                drawable = R.drawable.a_level_70;
                break;
            case 71:
                drawable = R.drawable.a_level_71;
                break;
            case 72:
                drawable = R.drawable.a_level_72;
                break;
            case 73:
                drawable = R.drawable.a_level_73;
                break;
            case 74:
                drawable = R.drawable.a_level_74;
                break;
            case 75:
                drawable = R.drawable.a_level_75;
                break;
            case 76:
                drawable = R.drawable.a_level_76;
                break;
            case 77:
                drawable = R.drawable.a_level_77;
                break;
            case 78:
                drawable = R.drawable.a_level_78;
                break;
            case 79:
                drawable = R.drawable.a_level_79;
                break;
            // 80 is the last explicit case; it and the default share a_level_80.
            case 80:
                drawable = R.drawable.a_level_80;
                break;
            // Level 95 matches no case and returns a_level_80; level -3 does the same.
            default:
                drawable = R.drawable.a_level_80;
        }
        return drawable;
    }


    /**
     * Maps a zero-based ranking position to a one-based gongxianbangtubiao picture: position 0
     * returns the _1_ image and position 9 the _10_ image. Only positions 0 to 9 have images.
     */
    public static int getRankingImgResId(int ranking) {
        // Unlike the two level tables, this 0 survives for any ranking outside 0 to 9, because the
        // switch has no default. Callers must treat a return of 0 as no image, since 0 is not a
        // resource id on Android.
        int drawable = 0;
        switch (ranking) {
            // The offset of one between case label and suffix holds on every entry, so position 3
            // gives the _4_ picture.
            case 0:
                drawable = R.drawable.gongxianbangtubiao_1_pic;
                break;
            case 1:
                drawable = R.drawable.gongxianbangtubiao_2_pic;
                break;
            case 2:
                drawable = R.drawable.gongxianbangtubiao_3_pic;
                break;
            case 3:
                drawable = R.drawable.gongxianbangtubiao_4_pic;
                break;
            case 4:
                drawable = R.drawable.gongxianbangtubiao_5_pic;
                break;
            case 5:
                drawable = R.drawable.gongxianbangtubiao_6_pic;
                break;
            case 6:
                drawable = R.drawable.gongxianbangtubiao_7_pic;
                break;
            case 7:
                drawable = R.drawable.gongxianbangtubiao_8_pic;
                break;
            case 8:
                drawable = R.drawable.gongxianbangtubiao_9_pic;
                break;
            case 9:
                // Position 9 is the tenth and last one with an image.
                drawable = R.drawable.gongxianbangtubiao_10_pic;
                break;
        }
        // A ranking of 10 or -1 reaches here with the value still 0.
        return drawable;
    }
}
