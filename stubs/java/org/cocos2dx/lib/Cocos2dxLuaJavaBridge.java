// Stand-in for the Cocos2d-x Lua bridge (the Lua VM is not here): a call of a Lua function is
// printed as one line, so that a run can read what Lua would get.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("lua function " + luaFunctionId + " <- " + value);
		return 0;
	}
}
