package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua bridge. There is no Lua VM here, so the Lua code it is handed is
 * written to the log under this class's name.
 */
public class Cocos2dxLuaJavaBridge {

	public static void evalString(String luaCode) {
		Log.i("Cocos2dxLuaJavaBridge", luaCode);
	}
}
