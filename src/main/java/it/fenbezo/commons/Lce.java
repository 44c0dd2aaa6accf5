/*
 * Models a screen state as one of four subclasses: Loading, Content, Error and Empty. Each
 * subclass answers the same five queries, so callers can branch on the flags without instanceof.
 * Loading and Empty are single shared instances created in static blocks, while Content and Error
 * carry a value.
 */
package it.fenbezo.commons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Lce {

    public abstract boolean isLoading();
    public abstract boolean hasError();
    public abstract boolean hasData();
    @Nullable public abstract Object getData();
    @Nullable public abstract String getError();

    public static final class Loading extends Lce {

        /**
         * The only instance ever created here; use it instead of constructing new ones.
         */
        public static final Lce.Loading INSTANCE;

        public boolean isLoading() {
            return true;
        }

        public boolean hasError() {
            return false;
        }

        public boolean hasData() {
            return false;
        }

        @Nullable
        public Object getData() {
            return null;
        }

        @Nullable
        public String getError() {
            return null;
        }

        static {
            INSTANCE = new Lce.Loading();
        }
    }

    public static final class Content extends Lce {
        @Nullable
        private final Object content;

        public boolean isLoading() {
            return false;
        }

        public boolean hasError() {
            return false;
        }

        public boolean hasData() {
            // Content built with null has no data, so new Content(null) answers false to all three
            // flags.
            return this.getData() != null;
        }

        @Nullable
        public Object getData() {
            return this.content;
        }

        @Nullable
        public String getError() {
            return null;
        }

        @Nullable
        public final Object getContent() {
            return this.content;
        }

        public Content(@Nullable Object content) {
            this.content = content;
        }
    }

    public static final class Error extends Lce {
        @Nullable
        private final String message;

        public boolean isLoading() {
            return false;
        }

        public boolean hasError() {
            return true;
        }

        public boolean hasData() {
            return false;
        }

        @Nullable
        public Object getData() {
            return null;
        }

        @NotNull
        public String getError() {
            // Concatenating with an empty string means this never returns null: a null message
            // yields the text "null", while getMessage returns the raw value.
            return "" + this.message;
        }
        @Nullable
        public final String getMessage() {
            return this.message;
        }

        public Error(@Nullable String message) {
            this.message = message;
        }
    }

    public static final class Empty extends Lce {
        public static final Lce.Empty INSTANCE;

        public boolean isLoading() {
            return false;
        }

        public boolean hasError() {
            return false;
        }

        public boolean hasData() {
            return false;
        }

        @Nullable
        public Object getData() {
            return null;
        }

        @Nullable
        public String getError() {
            return null;
        }

        /**
         * Private, so INSTANCE is the only Empty that can exist.
         */
        private Empty() {

        }

        static {
            INSTANCE = new Lce.Empty();
        }
    }
}
