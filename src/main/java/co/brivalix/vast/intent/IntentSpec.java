/*
 * Describes an Android intent to launch, with action, data URI, categories, MIME type, explicit
 * component, flags and typed extras, plus the way to launch it. A spec is built either from a JSON
 * object or from a Parcel. toIntent turns a valid spec into an Intent and hands each extra to
 * ExtraValue.putInto. startIntents walks a list of specs and launches each through the context
 * method named by intentMethod. writeToParcel and the Parcel constructor must keep the same field
 * order, with empty strings standing for null.
 */
package co.brivalix.vast.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IntentSpec implements Parcelable {
    public static final String STORE_INTENT = "StoreIntent";
    /**
     * actionName is the text used both for the JSON "IntentMethod" key and in parcels; fromAction
     * maps it back and returns null for anything else.
     */
    public enum IntentMethod{
        StartActivity("startActivity"),
        StartService("startService"),
        SendBroadcast("sendBroadcast");

        public final String actionName;

        IntentMethod(String actionName) {
            this.actionName = actionName;
        }

        public static IntentMethod fromAction(String actionName){
            switch (actionName){
                case "startActivity":
                    return IntentMethod.StartActivity;
                case "startService":
                    return IntentMethod.StartService;
                case "sendBroadcast":
                    return IntentMethod.SendBroadcast;
            }
            return null;
        }
    }


    /**
     * Defaults to ACTION_VIEW when the JSON has no Action key; the Parcel constructor always
     * overwrites it.
     */
    private String action= Intent.ACTION_VIEW;
    private String data;
    private List<String> categories;
    private String mimeType;
    private String componentPackage;
    private String componentClass;
    private int flags;
    private List<ExtraValue> extras;
    /**
     * Final, so it is assigned once per constructor; the JSON constructor collects it in a local
     * because a final field cannot be assigned inside the loop.
     */
    public final IntentMethod intentMethod;

    /**
     * Keys may come in any order and unknown ones are skipped. A missing IntentMethod gives
     * StartActivity, and an unrecognised name gives null.
     */
    public IntentSpec(JsonReader jsonReader) throws IOException {
        this.extras = new ArrayList<ExtraValue>();
        this.categories = new ArrayList<String>();
        this.flags = 0;
        IntentMethod intentMethod = IntentMethod.StartActivity;
        jsonReader.beginObject();
        while(jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "Action":
                    this.action = jsonReader.nextString();
                    break;
                case "Data":
                    this.data = jsonReader.nextString();
                    break;
                case "Categories":
                    parseCategories(jsonReader);
                    break;
                case "Type":
                    this.mimeType = jsonReader.nextString();
                    break;
                case "Flags":
                    this.flags = jsonReader.nextInt();
                    break;
                case "IntentMethod":
                    intentMethod = IntentMethod.fromAction(jsonReader.nextString());
                    break;
                case "ComponentPackage":
                    this.componentPackage = jsonReader.nextString();
                    break;
                case "ComponentClass":
                    this.componentClass = jsonReader.nextString();
                    break;
                case "Extras":
                    parseExtras(jsonReader);
                    break;
                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        this.intentMethod = intentMethod;
    }



    /**
     * Field order must match writeToParcel exactly: action, data, method name, categories, type,
     * component package and class, flags, extras.
     */
    public IntentSpec(Parcel parcel){
        this.action = parcel.readString();
        this.data = parcel.readString();
        this.intentMethod = IntentMethod.fromAction(parcel.readString());
        this.categories = new ArrayList<String>();
        parcel.readStringList(this.categories);
        this.mimeType = parcel.readString();
        this.componentPackage = parcel.readString();
        this.componentClass = parcel.readString();
        this.flags = parcel.readInt();
        this.extras = new ArrayList<ExtraValue>();
        parcel.readTypedList(this.extras, ExtraValue.CREATOR);

        // empty strings in the parcel stand for null
        if(this.action.length() == 0) this.action = null;
        if(this.data.length() == 0) this.data = null;
        if(this.mimeType.length() == 0) this.mimeType = null;
        if(this.componentPackage.length() == 0) this.componentPackage = null;
        if(this.componentClass.length() == 0) this.componentClass = null;
    }

    /**
     * In debug builds this lists every extra with its runtime class, which shows whether putInto
     * chose the intended type, such as int[] rather than double[].
     */
    private static void logExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras == null) return;

        Object value;
        for ( String key : extras.keySet()) {
            value = extras.get(key);
            if(value != null) {
                BrivalixSDK.Log.debug(String.format("Name:%s -- Type:%s -- Value:%s", key, value.getClass().toString(), value.toString()));
            }
            else{
                BrivalixSDK.Log.debug("Null::"+key);
            }
        }
    }

    /**
     * Appends to the list created in the constructor, keeping the JSON order.
     */
    private void parseCategories(JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();
        while(jsonReader.hasNext()){
            this.categories.add(jsonReader.nextString());
        }
        jsonReader.endArray();
    }

    /**
     * Launches the specs in list order and returns true if at least one launch call returned
     * without throwing. In TillSuccess mode the finally block stops the loop after the first
     * success; in other modes every spec is tried. A failing spec is reported through HandleError
     * and the loop goes on.
     */
    public static boolean startIntents(List<IntentSpec> storeIntents, AdLaunch.Mode mode, Context context) {
        Intent intent;
        boolean intentStarted = false;
        boolean ok = false;
        for (IntentSpec spec : storeIntents) {
            intentStarted = false;
            try {
                // toIntent returns null for a spec that lacks action or data; the call that
                // follows then throws into the catch block like any other launch failure.
                intent = spec.toIntent();
                if(SDKConfig.isDebugEnabled()) {
                    logExtras(intent);
                }
                // Added after toIntent, whose setFlags replaced every flag, so NEW_TASK is always
                // present; Android needs it to start an activity from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                switch (spec.intentMethod) {
                    case SendBroadcast:
                        context.sendBroadcast(intent);
                        break;
                    case StartActivity:
                        context.startActivity(intent);
                        break;
                    case StartService:
                        context.startService(intent);
                        break;
                }
                ok = true;
                intentStarted = true;
            } catch (Throwable t) {
                t.printStackTrace();
                BrivalixSDK.HandleError(new SDKException("Error starting intent:" + spec.data, t));
                // The finally block still runs on continue, but intentStarted is false there, so
                // the loop does not break.
                continue;
            }
            finally {
                if(intentStarted && mode == AdLaunch.Mode.TillSuccess){
                    break;
                }
            }
        }
        return ok;
    }

    private void parseExtras(JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();
        while(jsonReader.hasNext()){
            this.extras.add(new ExtraValue(jsonReader));
        }
        jsonReader.endArray();
    }

    /**
     * Only action and data are required; toIntent returns null without them.
     */
    public boolean isValid() {
        return this.action != null && this.data != null;
    }

    public Intent toIntent() {
        Intent intent = null;
        if(this.isValid()){
            intent = new Intent();
            intent.setAction(this.action);
            intent.setData(Uri.parse(this.data));
            if(this.categories != null) {
                for (String category : this.categories) {
                    intent.addCategory(category);
                }
            }
            if(this.mimeType != null){
                // setDataAndType is used because setType alone would clear the data set above.
                intent.setDataAndType(intent.getData(), this.mimeType);
            }
            // The component is set only when both package and class are present; either one alone
            // leaves the intent implicit.
            if(this.componentClass != null && this.componentPackage != null) {
                intent.setComponent(new ComponentName(this.componentPackage, this.componentClass));
            }
            // setFlags replaces rather than adds, so the Flags value is the whole flag set at this
            // point.
            intent.setFlags(this.flags);
            if(this.extras != null) {
                for (ExtraValue extra : this.extras) {
                    // putInto skips extras whose type is unknown.
                    extra.putInto(intent);
                }
            }
        }
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nulls are written as empty strings because the Parcel constructor turns empty strings
        // back into null; an empty action therefore also reads back as null.
        parcel.writeString(this.action== null ? "" : this.action);
        parcel.writeString(this.data== null ? "" : this.data);
        // intentMethod must not be null here, since its actionName is read directly.
        parcel.writeString(this.intentMethod.actionName);
        parcel.writeStringList(this.categories);
        parcel.writeString(this.mimeType== null ? "" : this.mimeType);
        parcel.writeString(this.componentPackage== null ? "" : this.componentPackage);
        parcel.writeString(this.componentClass== null ? "" : this.componentClass);
        parcel.writeInt(this.flags);
        // Each extra goes through ExtraValue.writeToParcel and comes back through
        // ExtraValue.CREATOR.
        parcel.writeTypedList(this.extras);
    }

    /**
     * Lets one IntentSpec or a list of them travel in a Parcel or Bundle.
     */
    public static final Creator<IntentSpec> CREATOR = new Creator<IntentSpec>() {
        @Override
        public IntentSpec createFromParcel(Parcel source) {
            return new IntentSpec(source);
        }

        @Override
        public IntentSpec[] newArray(int size) {
            return new IntentSpec[size];
        }
    };
}
