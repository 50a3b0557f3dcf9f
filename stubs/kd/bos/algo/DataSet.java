/* Stand-in of the platform's data set, for building and running the module here. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Rows read in full beforehand and handed out one by one. */
public class DataSet implements AutoCloseable, Iterator<Row>, Iterable<Row> {

    private final List<Row> rows;
    private int position;

    public DataSet(List<Row> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return rows.get(position++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
