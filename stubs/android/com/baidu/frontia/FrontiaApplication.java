// Stand-in for the Baidu Frontia SDK's FrontiaApplication, written for this app.
package com.baidu.frontia;

import android.app.Application;

/**
 * The app's Application base class. The real SDK set itself up here; the stand-in needs nothing.
 */
public class FrontiaApplication extends Application {
}
