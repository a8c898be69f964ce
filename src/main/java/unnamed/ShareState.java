package unnamed;

/**
 * State the share screen keeps between launches.
 */
public class ShareState {
    /**
     * 0 hides the share screen's done button on its next launch, 1 shows it; each launch flips it.
     */
    public static int doneButtonState = 0;
}
