package it.fenbezo.activities;

/**
 * Anteprima aperta da ImagesFragment.openPreviewActivity con l'extra "image": è la stessa
 * schermata di ImageDetailActivity, che mostra l'immagine ricevuta con quell'extra.
 */
public class ImagesActivity extends ImageDetailActivity {
}
