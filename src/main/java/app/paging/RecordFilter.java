package app.paging;

/**
 * Selects or orders the records a cursor visits. PrefixCursor visits every record in id order,
 * whatever is passed.
 */
public interface RecordFilter
{
}
