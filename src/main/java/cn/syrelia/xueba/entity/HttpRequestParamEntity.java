/*
 * Name/value pair for an HTTP request parameter, ordered by name so a parameter list can be
 * sorted.
 */
package cn.syrelia.xueba.entity;

/**
 * @ClassName: HttpRequestParamEntity
 * @Description: HTTP请求参数，按参数名排序
 */
public class HttpRequestParamEntity extends BaseEntity implements Comparable<HttpRequestParamEntity> {
	/**
	 * 参数名
	 */
	public String name;
	/**
	 * 参数值
	 */
	public String value;

	/**
	 * 参数默认构造方法
	 */
	public HttpRequestParamEntity() {
	}

	/**
	 * 带参数的构造方法
	 */
	public HttpRequestParamEntity(String _name, String _value) {
		this.name = _name;
		this.value = _value;
	}

	@Override
	public int compareTo(HttpRequestParamEntity param) {
		// A null argument ranks before this one, so the result is 1. A null name on either side
		// makes String.compareTo throw NullPointerException.
		if (param == null) {
			return 1;
		} else {
			return this.name.compareTo(param.name);
		}
	}

}
