/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.app.view;

import java.awt.Component;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;

public interface QTComponent {

	Component asComponent();

	void setMovie(Movie movie) throws QTException;

	void setMovieController(MovieController controller) throws QTException;
}
