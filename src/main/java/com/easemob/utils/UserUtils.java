package com.easemob.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.easemob.DemoHXSDKHelper;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.domain.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class UserUtils {
    /** crops an avatar to a circle */
    public static Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // The side is the shorter edge, cropped from the centre. Example: 300×200 gives a
            // 200×200 square starting at x=50, y=0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // createBitmap can return the source itself when no crop is needed. The square is
            // recycled on its own only when it is a separate bitmap.
            if (square != source) {
                square.recycle();
            }
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            source.recycle();
            return round;
        }

        @Override
        public String key() {
            // Part of Picasso's cache key. Any change to the output needs a new key, or cached
            // round avatars stay in use.
            return "round";
        }
    };

    /** the signed-in user's profile, a stored contact, or else a user whose nick is the user name */
    public static User getUserInfo(String username) {
        DemoHXSDKHelper helper = (DemoHXSDKHelper) HXSDKHelper.getInstance();
        // A null user name skips the signed-in check and falls through to the contact lookup.
        if (username != null && username.equals(helper.getHXId())) {
            return helper.getUserProfileManager().getCurrentUserInfo();
        }
        User user = helper.getContact(username);
        if (user == null) {
            user = new User(username);
            // The fallback nick is the user name, so callers always get a non-null User with a
            // nick.
            user.setNick(username);
        }
        return user;
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        String avatar = getUserInfo(username).getAvatar();
        // With no avatar url, the ImageView keeps whatever image it already has.
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(context).load(avatar).transform(transformation).into(imageView);
        }
    }
}
