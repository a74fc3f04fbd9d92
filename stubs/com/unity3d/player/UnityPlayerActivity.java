// Stand-in for the Unity player's activity (the engine is not part of this project): a plain
// Activity that shows a dark view where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
	@Override protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		View view = new View( this );
		view.setBackgroundColor( Color.rgb( 20, 20, 40 ) );
		setContentView( view );
	}
}
