package app.brewing;

/**
 * Base of the numeric listeners; implementers must handle a task's failure and its end.
 */
public interface StringChangeListener {
    public void onTaskFailed(String message);
    public void onTaskDone(String message);
}
