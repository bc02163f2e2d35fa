package com.dorrono.naoentreaki.ui.fragments;

/**
 * Fragmento home para visualização dos posts buscados como "quentes"
 *
 */
public class CalientesFragment extends PostsListFragment {
    /**
     * One shared instance. "destaques" is sent to the server as the fetch type, and "home" tags
     * its logs.
     */
    private static final CalientesFragment INSTANCE = new CalientesFragment();

    public static CalientesFragment getInstance() {
        return INSTANCE;
    }
    /*
        Parametro que irá definir totipo de busca enviado para o servidor
     */
    @Override
    String getFetchType() {
        return "destaques";
    }

    /*
        Path que será usado para identificar os tipos de solicitação em logs
     */
    @Override
    String getLogType() {
        return "home";
    }

}
