// Stand-in for the boom menu library's click listener (see the class comment).
package unnamed;

/**
 * Stand-in for the boom menu library's click listener: told which of the menu's buttons was tapped.
 */
public interface BoomClickListener {

    /** index is the button's place in the menu, 0 for the first added. */
    void onButtonClick(int index);
}
