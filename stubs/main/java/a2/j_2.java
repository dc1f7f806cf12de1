// Stand-in for the obfuscated result type that ResultCallback.handleResult takes (no member is
// called).
package a2;

public class j_2 {
}
