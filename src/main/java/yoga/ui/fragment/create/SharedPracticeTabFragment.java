package yoga.ui.fragment.create;

/**
 * A {@link Fragment} containing in shared practice tab of create practice menu.
 *
 */
public class SharedPracticeTabFragment extends BaseCreateTabFragment {

    /**
     * Practice type 3 identifies this tab's practices.
     */
    @Override
    public int getPracticeType() {
        return 3;
    }

    @Override
    public int getLoaderType() {
        return 3;
    }

    @Override
    public String getLogTag() {
        return SharedPracticeTabFragment.class.getSimpleName();
    }
}
