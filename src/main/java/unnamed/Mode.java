package unnamed;

public class Mode extends EquipItem {

    public Mode() {
        // The registry creates this class for type 1 and gives it level 1.
        this.kind = 1;
    }
}
