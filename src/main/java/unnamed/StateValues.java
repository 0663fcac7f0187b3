package unnamed;

public final class StateValues {
    private StateValues() {
    }

    /** The value a state stands for: the boxed value of a Box, else the state itself. */
    public static Object unbox(Object state) {
        return state instanceof Box ? ((Box) state).value : state;
    }

    public static final class Box {
        public final Object value;

        public Box(Object value) {
            this.value = value;
        }
    }
}
