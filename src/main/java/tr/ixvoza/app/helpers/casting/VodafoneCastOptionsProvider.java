package tr.ixvoza.app.helpers.casting;

import android.content.Context;

import com.google.android.gms.cast.framework.c_2;
import com.google.android.gms.cast.framework.f_2;
import com.google.android.gms.cast.framework.r;

import java.util.List;

/**
 * Neither method reads the Context. b builds a new options object on every call.
 */
public class VodafoneCastOptionsProvider implements f_2 {
    @Override
    public List<r> a(Context context) {
        return null;
    }

    @Override
    public c_2 b(Context context) {
        c_2.a_2 builder = new c_2.a_2();
        builder.b("YOUR_CAST_RECEIVER_APP_ID");
        builder.c(true);

        return builder.a();
    }
}
