/*
 * React Native bridge module registered as "Communicate" that lets JavaScript read the device API
 * level, open MainActivity with extras copied from static fields on SplashActivity, and push a
 * link string onto the shared event bus. navigateToNative depends on those SplashActivity statics
 * having been filled in before JavaScript calls it, and it records a "react" flag through TinDB
 * before it launches anything. Which extras go into the intent depends on SplashActivity.isTvdb.
 */
package com.ralbelia.react;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ralbelia.MainActivity;
import com.ralbelia.SplashActivity;
import com.ralbelia.commons.TinDB;

public class CommunicateModule extends ReactContextBaseJavaModule {

    /**
     * Package-private, so only code in this package can create the module.
     */
    CommunicateModule(ReactApplicationContext context) {

        super(context);
    }

    @ReactMethod
    public void detectAndroidAPIVersion (Promise promise) {

        // The promise is always resolved and never rejected, so JavaScript gets the integer SDK
        // level directly.
        promise.resolve( Build.VERSION.SDK_INT );
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks every caller
        // on the JavaScript side.
        return "Communicate";
    }

    @ReactMethod
    public void navigateToNative() {
        final ReactApplicationContext context = getReactApplicationContext();

        // The flag is stored before either launch branch runs, so it is set even if starting the
        // activity fails afterwards.
        new TinDB(getReactApplicationContext()).putBoolean("react", true);

        if (SplashActivity.isTvdb){

            final Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("com.ralbelia.commons.ac5", true);
            // Season and episode extras are added only when mType is exactly "tv"; any other type
            // sends just the id, type and imdb extras.
            if (SplashActivity.mType.equals("tv")){
                intent.putExtra("com.ralbelia.commons.ac6", SplashActivity.seasonNumber);
                intent.putExtra("com.ralbelia.commons.ac7", SplashActivity.episodeNumber);

            }
            intent.putExtra("com.ralbelia.commons.ab7", false);
            intent.putExtra("com.ralbelia.commons.aa1", SplashActivity.mMovieId);
            intent.putExtra("com.ralbelia.commons.aa3", SplashActivity.mType);
            intent.putExtra("com.ralbelia.commons.aa7", SplashActivity.imdbId);

            // With a foreground Activity, CLEAR_TASK together with NEW_TASK makes MainActivity
            // replace the activities already in its task.
            if (getCurrentActivity() != null) {


                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                getCurrentActivity().startActivity(intent);
            } else {

                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; Android throws without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Returning here keeps the non-TVDB extras below from being added to a second intent
            // and launching MainActivity twice.
            return;

        }
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.ralbelia.commons.ac5", false);
        // The seven content extras are copied only when title is non-empty; otherwise MainActivity
        // receives only the ac5 extra, set to false.
        if (!TextUtils.isEmpty(SplashActivity.title)){
            intent.putExtra("title", SplashActivity.title);
            intent.putExtra("content", SplashActivity.content);
            intent.putExtra("type", SplashActivity.type);
            intent.putExtra("url", SplashActivity.url);
            intent.putExtra("id", SplashActivity.id);
            intent.putExtra("type_data", SplashActivity.type_data);
            intent.putExtra("year", SplashActivity.year);
        }



        if (getCurrentActivity() != null) {

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            getCurrentActivity().startActivity(intent);
        } else {

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @ReactMethod
    public void sendLinkToNative(String link){
        // Subscribers on GlobalBus registered for ActivityActivityMessage receive the link exactly
        // as JavaScript passed it.
        GlobalBus.getBus().post(new Events.ActivityActivityMessage(link));
    }
}
