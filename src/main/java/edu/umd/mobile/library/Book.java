/*
 * Holds one book's title, author, location and call number, set once in the constructor and
 * returned unchanged by the getters; nothing here checks them, so a null passes straight through.
 */
package edu.umd.mobile.library;

/**
 * One book of the new book list.
 */
public class Book {
	private final String title;
	private final String author;
	private final String location;
	private final String call_no;

	public Book(String title, String author, String location, String call_no) {
		this.title = title;
		this.author = author;
		this.location = location;
		this.call_no = call_no;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getLocation() {
		return location;
	}

	public String getCall_no() {
		return call_no;
	}
}
