// Stand-in for ShowCaseView's DismissType (not served): which touch closes the guide.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    outside, anywhere
}
