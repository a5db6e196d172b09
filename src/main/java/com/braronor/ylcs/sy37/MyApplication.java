/*
 * Empty subclass of GDTApplication, so all of the app's startup behaviour is inherited.
 */
package com.braronor.ylcs.sy37;

import com.sqwan.msdk.api.sdk.GDTApplication;

public class MyApplication extends GDTApplication {

}
