/*
 * A RelativeLayout whose only added behaviour is printing a line to standard output when it is
 * constructed.
 */
package obroto.com.picmephotolivetest.View;

import android.content.Context;
import android.widget.RelativeLayout;

public class MyView extends RelativeLayout {
    public MyView(Context context) {
        super(context);
        System.out.println("创建了MyView");
    }
}
