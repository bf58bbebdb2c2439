package unnamed;

public class Mode extends EquipItem {

    public Mode() {
        // The registry creates this class for type 1 and gives it kind 1.
        this.kind = 1;
    }
}
