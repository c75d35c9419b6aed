/*
 * Singleton supplier whose get call returns whatever SharedFactory.create produces, on each call.
 */
package com.telriren.android.storage;

final class DefaultSupplier implements ValueProvider.Supplier {
	private static DefaultSupplier INSTANCE = new DefaultSupplier();

	static DefaultSupplier getInstance() {
		return INSTANCE;
	}

	@Override
	public Object get() {
		return SharedFactory.create();
	}

}
