/*
 * Lazily creates one shared holder for a list of drawable resources whose field names start with a
 * given prefix. listRaw reads the R.drawable fields by reflection, resolves each matching name to
 * a resource id, sorts the list and puts "filter_0" first.
 */
package com.selvinex.helpers;

import android.content.Context;

import com.selvinex.aplication.template.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class BasicConst {
    private static BasicConst ourInstance = null;

    public ArrayList<MyFrame> frames = new ArrayList<MyFrame>();

    public class MyFrame implements Comparable<MyFrame> {
        public String frameName;
        public int frameSmallRes;

        // Orders by the number following the 6-character name prefix, falling back to plain name order
        @Override
        public int compareTo(MyFrame o) {
            int r1 = 0;
            int r2 = 0;
            try {
                // A name shorter than six characters or with a non-numeric tail throws, which
                // triggers the name fallback; "frame_12" against "frame_3" gives 12 - 3 = 9, so
                // frame_3 sorts first.
                r1 = Integer.valueOf(this.frameName.substring(6));
                r2 = Integer.valueOf(o.frameName.substring(6));
            } catch (Exception ex) {
                return this.frameName.compareTo(o.frameName);
            }
            return (r1 - r2);
        }
    }

    public static BasicConst getInstance() {
        if (ourInstance == null) {
            ourInstance = new BasicConst();
        }
        return ourInstance;
    }

    private BasicConst() {

    }

    public void listRaw(String prefix, Context ctx) {

        Field[] fields = R.drawable.class.getFields();

        // Clearing empties the old list for any caller still holding it, and then a new list
        // replaces it.
        if (frames != null)
            frames.clear();
        frames = new ArrayList<MyFrame>();

        for (Field field : fields) {

            if (field.getName().startsWith(prefix)) {
                MyFrame f = new MyFrame();
                f.frameName = field.getName();
                // Looks up the id by name, and getIdentifier returns 0 when no drawable of that
                // name exists.
                f.frameSmallRes = ctx.getResources().getIdentifier(f.frameName, "drawable", ctx.getPackageName());
                frames.add(f);
            }
        }

        Collections.sort(frames);
        // The "filter_0" drawable always comes first
        MyFrame f = new MyFrame();
        f.frameName = "filter_0";
        f.frameSmallRes = ctx.getResources().getIdentifier(f.frameName, "drawable", ctx.getPackageName());
        frames.add(0, f);

    }
}
