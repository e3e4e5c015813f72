package yoga.ui.fragment.create;

/**
 * A {@link Fragment} containing in custom practice tab of create practice menu.
 *
 */
public class CustomPracticeTabFragment extends BaseCreateTabFragment {

    /**
     * Practice type 1 identifies this tab's practices.
     */
    @Override
    public int getPracticeType() {
        return 1;
    }

    @Override
    public int getLoaderType() {
        return 2;
    }

    @Override
    public String getLogTag() {
        return CustomPracticeTabFragment.class.getSimpleName();
    }

}
