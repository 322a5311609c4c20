// Stand-in for the push vendor's common library: a HandlerThread that its callers start.
package com.mob.tools;

import android.os.HandlerThread;

public class MobHandlerThread extends HandlerThread {
	public MobHandlerThread() {
		super("MobHandlerThread");
	}
}
