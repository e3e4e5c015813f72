/*
 * Carries two lists of simple pairs plus any error; no list is handed to the base class, so the
 * data set itself holds no type entities and the payload lives only in the two pair lists,
 * returned as stored.
 */
package yoga.data.item;

import java.util.ArrayList;

import com.data.dataset.ListDataSet;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.util.SimplePair;

public class TypePairsResult extends ListDataSet<TypeEntity> {

    private ArrayList<SimplePair> firstPairs;
    private ArrayList<SimplePair> secondPairs;

    public TypePairsResult(ArrayList<SimplePair> firstPairs,
                           ArrayList<SimplePair> secondPairs,
                           Exception error) {
        super(null, error);
        this.firstPairs = firstPairs;
        this.secondPairs = secondPairs;
    }

    public ArrayList<SimplePair> getFirstPairs() {
        return firstPairs;
    }

    public ArrayList<SimplePair> getSecondPairs() {
        return secondPairs;
    }
}
