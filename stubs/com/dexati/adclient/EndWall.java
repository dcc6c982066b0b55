// Stand-in for the Dexati ad client's end wall: an empty activity that shows no ad.
package com.dexati.adclient;

import android.app.Activity;

public class EndWall extends Activity {
}
