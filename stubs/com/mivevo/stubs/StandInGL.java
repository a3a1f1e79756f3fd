package com.mivevo.stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for a device's OpenGL ES 1.x driver (GL10 with the GL11ExtensionPack framebuffer
 * calls), for driving the renderer where no GL context exists: it draws nothing and answers only
 * what the code reads back. The extension list names GL_OES_framebuffer_object, framebuffers are
 * complete, glGenTextures and glGenFramebuffersOES hand out distinct non-zero ids; every other
 * call does nothing and returns 0, false or null.
 */
public class StandInGL {
	public static GL10 create() {
		final int[] lastId = { 0 };
		return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11ExtensionPack.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "glGetString":
						// Vendor, renderer and version names give an empty string here, unlike
						// real drivers.
						return (Integer) args[0] == GL10.GL_EXTENSIONS ? "GL_OES_framebuffer_object" : "";
					case "glCheckFramebufferStatusOES":
						return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
					case "glGenTextures":
					case "glGenFramebuffersOES":
						for (int i = 0; i < (Integer) args[0]; i++)
							((int[]) args[1])[(Integer) args[2] + i] = ++lastId[0];
						return null;
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
				});
	}
}
