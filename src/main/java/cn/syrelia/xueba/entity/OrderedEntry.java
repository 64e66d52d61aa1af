/*
 * Label with an integer order, sortable through the raw Comparable.
 */
package cn.syrelia.xueba.entity;

/**
 * @ClassName: OrderedEntry
 * @Description: 排序数据实体对象
 * 
 */
public class OrderedEntry implements Comparable {

	public String label;
	public int order;

	public OrderedEntry() {
	}

	@Override
	public int compareTo(Object obj) {
		// Any non-OrderedEntry argument throws ClassCastException, and a null argument throws
		// NullPointerException inside compareOrder.
		return compareOrder((OrderedEntry) obj);
	}

	public int compareOrder(OrderedEntry parCompared) {
		// Compares by order only, ignoring label: order 3 against 7 gives -1, and 7 against 3
		// gives 1.
		return this.order > parCompared.order ? 1 : (this.order < parCompared.order ? -1 : 0);
	}

}
