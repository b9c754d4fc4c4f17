/*
 * Returns the fixed label "view" through the Labelled interface.
 */
package unnamed;

public final class ViewLabel extends BaseLabel implements Labelled {

    @Override public final String getLabel() {
        return "view";
    }
}
