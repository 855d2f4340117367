// Stand-in for ShowCaseView's Gravity (not served): where the guide message sits against its target.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    auto
}
