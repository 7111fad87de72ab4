import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class PictureSmsForm extends Form {

    private ChoiceGroup puzzleChoice;
    public byte[] pictureData;
    public String pictureName;

    /**
     * Public constructor
     * @param pictureData Byte array which containes the picture data to transfer
     * @param filename Filename of the picture
     */
    public PictureSmsForm(byte[] pictureData, String filename) {
        super("Picture SMS");
        this.pictureData = pictureData;
        pictureName = filename;

        puzzleChoice = new ChoiceGroup(" ", ChoiceGroup.EXCLUSIVE, new String[]{"Yes", "No"}, null);
        // "No" is preselected, so by default the picture is sent as a plain picture.
        puzzleChoice.setSelectedIndex(1, true);

        String temp = "Do you want to send the Picture SMS as a Puzzle? The recipients will have to play the puzzle to view the Picture\r\n";
        append(temp);

        append(puzzleChoice);

        addCommand(new Command("Send", Command.BACK, 1));

        SendResultListener listener = new SendResultListener();
        setCommandListener(listener);
    }

    /**
     * Method to check user has checked the puzzle or not
     * If YES sending the picture puzzle else giving the clear picture
     */
    public final boolean isPuzzle() {
        // Compares the displayed label, so renaming the "Yes" choice changes the result.
        String answer = puzzleChoice.getString(puzzleChoice.getSelectedIndex());
        if (answer.equals("Yes")) {
            return true;
        }

        return false;
    }
}
