package com.tornevio.standard.core;

import android.content.Context;
import android.graphics.Point;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vallevel.core.AppUtils;

import java.lang.reflect.Type;

/**
 * Small helpers of the white-label screens; the general work is done by the app's AppUtils.
 */
public class Utils {

    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * URL-encodes one query value (UTF-8); null gives "".
     */
    public static String EncodeStr(String value) {
        return AppUtils.encodeQueryParam(value);
    }

    /**
     * Reads the @Expose fields of json into type; null when json is null or not of that shape.
     */
    public static <T> T ClassFromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as above for generic types such as List&lt;X&gt;.
     */
    public static Object ClassFromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The full screen size in pixels (x = width, y = height).
     */
    public static Point getPoint(Context context) {
        return AppUtils.getScreenSize(context);
    }

    public static boolean checkEmail(String email) {
        return AppUtils.isValidEmail(email);
    }

    /**
     * The church code is put as it is into the path of api/school/{code}, so the field takes one
     * line of letters and digits only.
     */
    public static void FormatEditTextChurch(EditText editText) {
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        kept.append(c);
                    }
                }
                return kept.length() == end - start ? null : kept;
            }
        }});
    }
}
