// Stand-in for the device's camera app, which Robolectric lacks: answers an ACTION_IMAGE_CAPTURE
// request with a picture ("data") of the scene set by the test or the example, or cancels if none.
// Run it on the request: Robolectric.buildActivity(CameraApp.class, request).setup(), then hand its
// result back to the requesting Activity.
package device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.content.Intent;

public class CameraApp extends Activity {
    public static Bitmap scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scene != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", scene));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
