/*
 * Opens a plain Base screen that shows only the index layout.
 */
package ks.app.Annar.activity;

import android.os.Bundle;

import ks.app.Annar.R;
import ks.app.Annar.core.Base;

public class Test extends Base{
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
	}
}
