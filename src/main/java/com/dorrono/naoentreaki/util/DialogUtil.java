/*
 * Shows a titleless warning dialog with the given text above an auto-playing animated image. An
 * optional callback runs once the dialog closes.
 */
package com.dorrono.naoentreaki.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorrono.naoentreaki.R;

public class DialogUtil {

    public static void showWarningDialog(Context context, final String info, final Runnable callBack) {
        final Dialog warningDialog = new Dialog(context, R.style.NetworkDialog);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setContentView(R.layout.dialog_network);
        // A tap outside closes the dialog, which also fires the dismiss listener below.
        warningDialog.setCanceledOnTouchOutside(true);

        TextView textView = warningDialog.findViewById(R.id.dialogInfo);
        textView.setText(info);

        SimpleDraweeView madDogGifView = warningDialog.findViewById(R.id.dialogGif);

        // setOldController reuses the view's existing controller, and setAutoPlayAnimations starts
        // the animation once it has loaded.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(madDogGifView.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.mad_dog).build())
                .setAutoPlayAnimations(true)
                .build();

        madDogGifView.setController(controller);

        // Tapping the animation is another way to close the dialog.
        madDogGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });

        // The callback runs on every dismissal, whichever way it happens; a null callback is
        // skipped.
        warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(callBack != null) {
                    callBack.run();
                }
            }
        });

        warningDialog.show();
    }

}
