package com.quametix.framework.util;

/**
 * Functional interfaces like the java.util.function ones, except that they may throw checked
 * exceptions, so lambdas passed in need no try/catch.
 */
public class ThrowingFunctions
{
	@FunctionalInterface
	public interface Function<T, R>
	{
		/**
		 * Applies this function to the given argument.
		 *
		 * @param t the function argument
		 * @return the function result
		 */
		R apply(T t) throws Exception;
	}
	
	/**
	 * A supplier that may throw a checked exception.
	 */
	@FunctionalInterface
	public interface NoArgFunction<R>
	{
		R apply() throws Exception;
	}

	@FunctionalInterface
	public interface Consumer<T>
	{

		/**
		 * Performs this operation on the given argument.
		 *
		 * @param t the input argument
		 */
		void accept(T t) throws Exception;

	}

	@FunctionalInterface
	public interface BiConsumer<T, U>
	{

		/**
		 * Performs this operation on the given arguments.
		 *
		 * @param t the first input argument
		 * @param u the second input argument
		 */
		void accept(T t, U u) throws Exception;

	}

	/**
	 * A runnable that may throw a checked exception.
	 */
	@FunctionalInterface
	public interface VoidNoArgFunction
	{
		void apply() throws Exception;
	}

	@FunctionalInterface
	public interface BiFunction<T, U, R>
	{

		/**
		 * Applies this function to the given arguments.
		 *
		 * @param t the first function argument
		 * @param u the second function argument
		 * @return the function result
		 */
		R apply(T t, U u) throws Exception;

	}


	/**
	 * Used by filter_, where an exception thrown during test stops the filtering.
	 */
	@FunctionalInterface
	public interface Predicate<T>
	{
		boolean test(T t) throws Exception;
	}
}
