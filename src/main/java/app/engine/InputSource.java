package app.engine;

import java.util.List;

public interface InputSource {
	// type: 0 down, 1 up, 2 move; value: touch x in scaled pixels
	class InputEvent {
		public int type;
		public int value;

		public InputEvent(int type, int value){
			this.type = type;
			this.value = value;
		}
	}

	// the events since the last call, in order; the queue is emptied
	List<InputEvent> getEvents();
}
