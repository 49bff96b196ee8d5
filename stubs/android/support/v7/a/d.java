// Stand-in for the support library's activity base class (shrunk name), which no registry here serves.
package android.support.v7.a;

public class d extends android.app.Activity {
}
