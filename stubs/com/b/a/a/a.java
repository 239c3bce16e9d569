// Stand-in for an outside library type the preview keeps a field of (musicPlayerHolder); nothing uses it.
package com.b.a.a;

public class a {
}
